package appeng.api.networking.security;

/** Stand-in for AE2's IActionSource: who asks for a network operation. */
public interface IActionSource {
}
