package io.me.exposed.snapshot;

/** Duck interface for AE's GridStorageCache — see the holder mixin. */
public interface ExposedSnapshotHolder {

    /** The snapshot, created on first use. */
    ExposedSnapshot mexposed$snapshot();

    /** The snapshot if it was ever created, else null. */
    ExposedSnapshot mexposed$peekSnapshot();
}
