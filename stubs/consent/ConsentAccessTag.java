// Stand-in for the consent service's internal access tag: it carries nothing.
package consent;

public final class ConsentAccessTag {
    private ConsentAccessTag() {
    }
}
