package unnamed;

public final class OverrideModeComparator {

    /**
     * Returns {@code true} if both mode are {@link OptionConfig.Priority#ALWAYS_OVERRIDE} or both mode
     * are {@link OptionConfig.Priority#REQUIRED}.
     *
     * @param m1 first mode
     * @param m2 second mode
     */
    public static boolean bothMatch(OptionConfig.Priority m1, OptionConfig.Priority m2) {
        if (m1 == OptionConfig.Priority.ALWAYS_OVERRIDE && m2 == OptionConfig.Priority.ALWAYS_OVERRIDE) {
            return true;
        }
        if (m1 == OptionConfig.Priority.REQUIRED && m2 == OptionConfig.Priority.REQUIRED) {
            return true;
        }
        return false;
    }
}
