/*
 * Declares the message template that FlowFinishReleaseDialog formats with java.text.MessageFormat
 * when no saved message is waiting. With the default template, a release named 1.2 yields "Finish
 * 1.2", and a changed value takes effect without a restart.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class FinishReleaseMessageProp extends @QPropDescS(
        key = "gitflow.finishRelease.message",
        desc = "The message template used for finishing a release. `${0}` will be replaced with the release name. A " +
                "pair of single quotes can be used to quote any arbitrary characters except single quotes. A single " +
                "quote itself must be represented by doubled single quotes ''.",
        def = "Finish {0}",
        needsRestart = false
) StringProperty {
}
