/*
 * Intent extra keys shared by the scheduler and the notification receiver.
 */
package se.galvolin.localnotifications;

public class NotificationStatics
{
    public static final String INTENT_EXTRA_TITLE = "intentExtraTitle";
    public static final String INTENT_EXTRA_TEXT = "intentExtraText";
}
