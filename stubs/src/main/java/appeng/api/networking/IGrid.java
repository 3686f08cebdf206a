package appeng.api.networking;

/** Stand-in for AE2's IGrid: a network and its caches. */
public interface IGrid {

    <C> C getCache(Class<C> type);
}
