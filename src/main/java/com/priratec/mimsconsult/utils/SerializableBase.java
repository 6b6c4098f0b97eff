package com.priratec.mimsconsult.utils;

import java.io.Serializable;

/**
 * This is just a base class to define data as a Serializable class
 * 
 */
public class SerializableBase implements Serializable {

}
