/*
 * Doubly linked FIFO queue whose add, unlink and removeHead are synchronized on the queue. add
 * appends at tail and removeHead takes from head. removeHead goes through unlink, which can also
 * drop a node from anywhere in the list. size counts the linked nodes and starts at 0, which add
 * uses to detect an empty queue.
 */
package animation;

public final class LinkedQueue<V> {
    /**
     * A node to store stuff in.
     */

    public static final class Node<V> {
        public V value;
        public Node<V> prev;
        public Node<V> next;

        public Node(V value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            return String.valueOf(value);
        }
    }

    public Node<V> head;
    public Node<V> tail;

    public int size;

    public LinkedQueue() {

    }

    /**
     * Takes any Object through raw types, so the value's type is not checked against V.
     */
    public final synchronized void add(Object v) {
        Node n = new Node(v);

        // On an empty queue the new node becomes both head and tail; otherwise it is linked after
        // the current tail.
        if (size == 0) {
            tail = n;
            head = n;
        } else {
            Node<V> last = tail;
            last.next = n;
            n.prev = last;

            tail = n;
        }

        this.size++;
    }

    /**
     * The node must belong to this queue. A node with neither prev nor next is taken as the only
     * node, and the whole queue is cleared. For example, in A<->B, unlink(A) takes the second
     * branch: head becomes B, B.prev becomes null and size drops to 1.
     */
    public final synchronized void unlink(Node<V> n) {
        if (n.prev == null && n.next == null) {
            this.tail = null;
            this.head = null;
            this.size = 0;
        } else if (n.prev == null) {
            this.head = n.next;
            if (this.head == null) {
                ViewUtils.logMessage("'first' is null, count is " + this.size);
            }
            this.head.prev = null;
            this.size--;
        } else if (n.next == null) {
            this.tail = n.prev;
            this.tail.next = null;
            this.size--;
        } else {
            n.prev.next = n.next;
            n.next.prev = n.prev;
            this.size--;
        }
    }

    /**
     * Returns null for an empty queue; otherwise it returns the head's value and unlinks the head.
     */
    public final synchronized V removeHead() {
        Node<V> n = head;
        if (n == null) {
            return null;
        }
        V value = n.value;
        unlink(n);
        return value;
    }

    @Override
    public final String toString() {
        // Output has the form "2: [ a ][ b ]": size first, then each value from head to tail.
        StringBuilder textBuilder = new StringBuilder(this.size + ": ");

        // linear-time traversal of queue values
        for (Node<V> n = this.head; n != null; n = n.next) {
            textBuilder.append("[ ").append(n).append(" ]");
        }

        return textBuilder.toString();
    }
}
