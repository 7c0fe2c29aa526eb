// Stand-in for the ad service's slot type, which this build does not have.
package landator.corner.design.ideas;

/**
 * Stand-in for an ad slot; the screens only declare fields of this type.
 */
public final class AdSlot {
}
