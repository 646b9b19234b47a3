package welvaro.android.task;

/**
 * Reading a single frame on its own; only its Result type is used, as the payload of
 * TYPE_READ_USB_SINGLE_FRAME_DONE.
 */
public class ReadUsbSingleFrameTask {
    public static class Result {
    }
}
