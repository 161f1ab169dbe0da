// Stand-in for the host MO framework's notification service; prints each notification to standard output.
package se.elnolia.cello.moframework;

public class NotificationSender {
    private static final NotificationSender INSTANCE = new NotificationSender();

    private NotificationSender() {
    }

    public static NotificationSender getInstance() {
        return INSTANCE;
    }

    /** One attribute value change notification: a line "AVC <ldn> <name>=<value>" per name. */
    public synchronized void sendAvc(String ldn, String[] names, Object[] values) {
        for (int i = 0; i < names.length; i++) {
            System.out.println("AVC " + ldn + " " + names[i] + "=" + render(values[i]));
        }
    }

    /** Renders a value readably: @ldn for an MO, [a;b] for an array, {n=v;n=v} for a struct. */
    public static String render(Object value) {
        if (value == null) {
            return "null";
        } else if (value instanceof ManagedObject) {
            return "@" + ((ManagedObject) value).getLocalDistinguishedName();
        } else if (value instanceof int[]) {
            StringBuilder text = new StringBuilder("[");
            int[] array = (int[]) value;
            for (int i = 0; i < array.length; i++) {
                text.append(i > 0 ? ";" : "").append(array[i]);
            }
            return text.append(']').toString();
        } else if (value instanceof Object[]) {
            StringBuilder text = new StringBuilder("[");
            Object[] array = (Object[]) value;
            for (int i = 0; i < array.length; i++) {
                text.append(i > 0 ? ";" : "").append(render(array[i]));
            }
            return text.append(']').toString();
        } else if (value instanceof Struct) {
            StringBuilder text = new StringBuilder("{");
            String[] names = ((Struct) value).getNames();
            Object[] values = ((Struct) value).getValues();
            for (int i = 0; i < names.length; i++) {
                text.append(i > 0 ? ";" : "").append(names[i]).append('=').append(render(values[i]));
            }
            return text.append('}').toString();
        }
        return value.toString();
    }
}
