package buffer;

/**
 * Keeps segments that are no longer used, so that splits and compactions reuse their byte arrays
 * instead of allocating new ones. Shared segments never come back here, since another segment may
 * still read their array.
 */
final class SegmentPool {
    /** The most bytes the pool holds; a segment recycled beyond this is left to the collector. */
    static final long MAX_SIZE = 64 * 1024;

    /** The first pooled segment; the others follow through {@code next}. */
    private static Segment next;

    /** Bytes held by the pooled segments. */
    private static long byteCount;

    private SegmentPool() {
    }

    /** Returns a pooled segment, or a new one when the pool is empty. */
    static Segment take() {
        synchronized (SegmentPool.class) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                result.next = null;
                byteCount -= Segment.SIZE;
                return result;
            }
        }
        return new Segment();
    }

    /** Puts an unlinked segment back into the pool. */
    static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        if (segment.shared) return;
        synchronized (SegmentPool.class) {
            if (byteCount + Segment.SIZE > MAX_SIZE) return;
            byteCount += Segment.SIZE;
            segment.pos = 0;
            segment.limit = 0;
            segment.next = next;
            next = segment;
        }
    }
}
