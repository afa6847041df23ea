// Stand-in for Umeng Push UMessage: the title and text of a pushed message.
package com.umeng.message.entity;

public class UMessage {
    public String title;
    public String text;
}
