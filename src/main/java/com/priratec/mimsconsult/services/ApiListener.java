/*
 * An empty interface; implementing it adds no methods to provide.
 */
package com.priratec.mimsconsult.services;

public interface ApiListener {
}
