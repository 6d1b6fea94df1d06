package cn.rongcloud.im.model;

public enum Status {
    SUCCESS, ERROR
}
