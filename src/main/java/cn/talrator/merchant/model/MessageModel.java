/*
 * Notification message from the server. is_read is an int flag, add_time is a raw string, and
 * toString prints all five fields.
 */
package cn.talrator.merchant.model;

public class MessageModel {

    public int id;
    public String type;
    public String content;
    public String add_time;
    public int is_read;

    @Override
    public String toString() {
        return "MessageModel{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", content='" + content + '\'' +
                ", add_time='" + add_time + '\'' +
                ", is_read=" + is_read +
                '}';
    }
}
