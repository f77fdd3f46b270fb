// Stand-in for the UC (Aligames) game SDK: base class of event receivers.
package cn.gundam.sdk.shell.even;

/**
 * Subclasses declare (usually private) methods annotated with {@link Subscribe}; the SDK calls
 * them by reflection when the matching event happens.
 */
public class SDKEventReceiver {
}
