package se.elnolia.crbs.omf.mao.indications.wrappers;

/**
 * This is the factory class returning NotificationSenderWrapper object.
 * In production, it returns NotificationSenderWrapperImpl, in test, returns stub class.
 * 
 */
public final class NotificationSenderWrapperFactory {
	/**
	 * The instance is shared by all callers and held statically, so a sender set here replaces the
	 * default for the whole class loader until set again.
	 */
	private static NotificationSenderWrapper aSender = new NotificationSenderWrapperImpl();

    private NotificationSenderWrapperFactory() { 
    }
	
    public static void setNotificationSender( NotificationSenderWrapper newSender ) {
        // No null check is made, so passing null makes getNotificationSender return null.
        aSender = newSender;
    }
    
    public static NotificationSenderWrapper getNotificationSender() {
        return aSender;
    }
}
