/*
 * Mutable holder of an article's url, title, source, description, author and date.
 */
package com.priratec.mimsconsult.utils;

public final class ArticleInfo{
    public String url;
    public String title;
    public String source;
    public String description;
    public String author;
    public String date;
}
