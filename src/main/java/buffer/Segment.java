package buffer;

import javax.annotation.Nullable;

/**
 * A segment of a buffer.
 *
 * <p>Each segment in a buffer is a circularly-linked list node referencing the following and
 * preceding segments in the buffer.
 *
 * <p>The underlying byte array of a segment may be shared with other segments. While it is shared
 * its existing bytes may not be moved; the owner segment may still append to it, writing data at
 * {@code limit} and beyond. There is a single owning segment for each byte array. Positions,
 * limits, prev, and next references are not shared.
 */
final class Segment {
    /** The next byte of application data byte to read in this segment. */
    int pos;

    /** The first byte of available data ready to be written to. */
    int limit;

    /** True if other segments use the same byte array. */
    boolean shared;

    /** True if this segment owns the byte array and can append to it, extending {@code limit}. */
    boolean owner;

    /** Next segment in a linked or circularly-linked list. */
    Segment next;

    /** Previous segment in a circularly-linked list. */
    Segment prev;
    final byte[] data;

    Segment() {
        this.data = new byte[Segment.SIZE];
        this.owner = true;
        this.shared = false;
    }

    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /**
     * Returns a new segment that shares the underlying byte array with this. Adjusting pos and
     * limit are safe but writes are forbidden. This also marks the current segment as shared.
     */
    final Segment sharedCopy() {
        shared = true;
        // The copy is never an owner, so it can't append into the array this segment may still
        // extend.
        return new Segment(data, pos, limit, true, false);
    }

    /**
     * Splits off the first {@code byteCount} bytes of this segment into a new segment that is
     * inserted before this one, and returns that new segment.
     */
    public final Segment split(int byteCount) {
        if (byteCount <= 0 || byteCount > limit - pos) throw new IllegalArgumentException();
        Segment prefix;

        // Large prefixes share the byte array; small ones are copied into a segment from the pool.
        if (byteCount >= SHARE_MINIMUM) {
            prefix = sharedCopy();
        } else {
            prefix = SegmentPool.take();
            System.arraycopy(data, pos, prefix.data, 0, byteCount);
        }

        prefix.limit = prefix.pos + byteCount;
        pos += byteCount;
        // prev is this segment's predecessor, so pushing after it puts the prefix directly before
        // this one.
        prev.push(prefix);
        return prefix;
    }

    /** Inserts {@code segment} after this one and returns it. */
    public final Segment push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }

    /** Moves {@code byteCount} bytes from this segment to the end of {@code sink}. */
    public final void writeTo(Segment sink, int byteCount) {
        if (!sink.owner) throw new IllegalArgumentException();
        if (sink.limit + byteCount > SIZE) {
            // We can't fit byteCount bytes at the sink's current position. Shift sink first.
            if (sink.shared) throw new IllegalArgumentException();
            // Even after shifting to index 0 the data must fit: with pos 100, limit 8100 and
            // byteCount 200, 8100 + 200 - 100 = 8200 exceeds 8192.
            if (sink.limit + byteCount - sink.pos > SIZE) throw new IllegalArgumentException();
            System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
            sink.limit -= sink.pos;
            sink.pos = 0;
        }

        System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
        sink.limit += byteCount;
        pos += byteCount;
    }

    /**
     * Removes this segment from its list and returns the segment that followed it, or null if
     * this was the only segment.
     */
    @Nullable
    public final Segment pop() {
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
        return result;
    }

    /** Moves this segment's data into the previous segment when it fits, then recycles this one. */
    public final void compact() {
        // A segment that is its own predecessor is alone in the list and has nothing to merge
        // into.
        if (prev == this) throw new IllegalStateException();
        if (!prev.owner) return; // Cannot compact: prev isn't writable.
        int byteCount = limit - pos;
        // Writable room is the tail after prev.limit plus, when prev's array isn't shared, the
        // consumed head before prev.pos that writeTo can reclaim by shifting. With pos 1000 and
        // limit 8000 that is 192 + 1000 = 1192 bytes.
        int availableByteCount = SIZE - prev.limit + (prev.shared ? 0 : prev.pos);
        if (byteCount > availableByteCount) return; // Cannot compact: not enough writable space.
        writeTo(prev, byteCount);
        pop();
        SegmentPool.recycle(this);
    }

    /** The size of all segments in bytes. */
    static final int SIZE = 8192;

    /** Segments will be shared when doing so avoids {@code arraycopy()} of this many bytes. */
    static final int SHARE_MINIMUM = 1024;
}
