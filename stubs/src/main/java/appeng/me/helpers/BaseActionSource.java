package appeng.me.helpers;

import appeng.api.networking.security.IActionSource;

/** Stand-in for AE2's BaseActionSource: an operation from no machine or player. */
public class BaseActionSource implements IActionSource {
}
