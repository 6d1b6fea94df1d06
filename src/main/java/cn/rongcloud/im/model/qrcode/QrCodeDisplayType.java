package cn.rongcloud.im.model.qrcode;

/** What a QR code screen shows: so far only a user's own (private) code. */
public enum QrCodeDisplayType {
    PRIVATE
}
