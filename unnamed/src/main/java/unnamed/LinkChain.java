/*
 * Builds chains of Effect objects, where only chain heads go into the list that toArray returns
 * and later elements are hung onto an existing tail or previous tail.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chain heads in links and joins later elements through Effect.add, remembering the
 * last two tails.
 */
public class LinkChain {

    private final List<Effect> links;
    private Effect tail;
    private Effect previousTail;

    public LinkChain() {
        this.links = new ArrayList<>();
        this.tail = null;
        this.previousTail = null;
    }

    public LinkChain(Effect element) {
        this.links = new ArrayList<>();
        this.tail = null;
        this.previousTail = null;
        this.appendLink(element);
    }

    /**
     * The first element ever appended becomes a head; each later one is added to the current tail
     * and becomes the new tail, with the old tail kept as previousTail.
     */
    public Effect appendLink(Effect element) {
        if (this.links.isEmpty()) {
            this.links.add(element);
        }

        if (this.tail != null) {
            this.tail.add(element);
        }
        this.previousTail = this.tail;
        this.tail = element;
        return element;
    }

    /**
     * Hangs the element on previousTail when one exists, without moving tail; otherwise it becomes
     * a new head, and also the tail if the list was empty.
     */
    public Effect insertLink(Effect element) {
        if (this.previousTail != null) {
            this.previousTail.add(element);
        }
        else {
            if (this.links.isEmpty()) {
                this.tail = element;
            }
            this.links.add(element);
        }
        return element;
    }

    /**
     * Inserts each element in turn; a LinkException ends the loop early and leaves the elements
     * already inserted in place.
     */
    public void addAllLinks(Effect [] elements) {
        try {
            for (Effect element : elements) {
                this.insertLink(element);
            }
        } catch (LinkException ignored) {
        }
    }

    /**
     * On an empty chain, [a, b, c] gives the head list [a] with a.add(b) and b.add(c), leaving
     * tail c and previousTail b.
     */
    public void appendAllLinks(Effect [] elements) {
        for (int i = 0; i < elements.length; i++) {
            if (i == 0) {
                this.insertLink(elements[i]);
            }
            else {
                this.appendLink(elements[i]);
            }
        }
    }

    public Effect [] toArray() {
        try {
            return this.links.toArray(new Effect[this.links.size()]);
        } catch (LinkException ignored) {
        }
        return null;
    }

}
