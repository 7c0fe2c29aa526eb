// Stand-in for the ad service's settings, which this build does not have.
package landator.corner.design.ideas;

/**
 * Stand-in for the ad service's placement names.
 */
public final class AdSettings {
    private AdSettings() {
    }

    public static final class Placement {
        public static final String CONTENT = "content";

        private Placement() {
        }
    }
}
