/*
 * Holds Tag2, the immutable pair of an int tag code and a display label that subclasses
 * instantiate.
 */
package team.sls.emvbrowser.counters;

public abstract class EmvTags {

    public static class Tag2 {
        public final int code;
        public final String description;

        protected Tag2(int code, String description)  {
            this.code = code;
            this.description = description;
        }
    }
}
