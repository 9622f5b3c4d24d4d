/*
 * Keeps one current place and moves it through the tree using the _parent and _myIndex links that
 * addPlace and replace set. Moving goes to the neighbouring slot, fetching the missing page when
 * the parent has room. At the end of a group, a temporary iterator on the parent steps to the next
 * group. Forward moves enter a group at its first child, backward moves at its last slot by
 * capacity. Either move may leave the current place null.
 */
package com.lorranix.android.model;

/**
 * Walks through a tree of places, filling in missing data as it moves.
 */
public class PlaceIterator {

    private AbstractPlace _current;

    protected PlaceIterator(AbstractPlace p) {
        _current = p;
    }

    public AbstractPlace current() {
        return _current;
    }

    /**
     * True only when the current place and every ancestor sit in slot 0.
     */
    public boolean isFirst() {
        boolean rval = true;
        AbstractPlace c = _current;
        while (c != null) {
            if (c._myIndex != 0) {
                rval = false;
                break;
            } else {
                c = c._parent;
            }
        }
        return rval;
    }

    /**
     * True when every ancestor is in its parent's last slot by capacity, so a place with no parent
     * counts as last.
     */
    public boolean isLast() {
        boolean rval = true;
        AbstractPlace c = _current;
        while (c._parent != null) {
            if (c._myIndex < c._parent._maxCapacity - 1) {
                rval = false;
                break;
            } else {
                c = c._parent;
            }
        }
        return rval;
    }

    public void next() {
        // At the root, with no parent, nothing moves.
        if (_current._parent != null) {
            // A loaded sibling is used first. Otherwise the parent is filled if its capacity has
            // room; otherwise the move climbs.
            if (_current._parent.placeCount() - 1 > _current._myIndex) {
                _current = _current._parent.getPlace(_current._myIndex + 1);
            } else if (_current._parent.getTotalPlaces() - 1 > _current._myIndex) {
                _current._parent.forwardFill();
                _current = _current._parent.getPlace(_current._myIndex + 1);
            } else {
                PlaceIterator p = new PlaceIterator(_current._parent);
                p.next();
                _current = p.current();
            }
            if (_current != null && _current.needsData()) {
                _current.forwardFill();
            }
            // Only a group with more than one loaded child is entered.
            if (_current != null && _current.placeCount() > 1) {
                _current = _current.getPlace(0);
            }
        }
    }

    public void previous() {
        if (_current._parent != null) {
            if (_current._myIndex > 0) {
                // Fills the missing page backwards before stepping. As in next, the result may be
                // null and is checked below.
                if (_current._parent.getPlace(_current._myIndex - 1) == null) {
                    _current._parent.reverseFill();
                }
                _current = _current._parent.getPlace(_current._myIndex - 1);
            } else {
                // At the first slot, the parent itself steps back, so the move lands in the
                // previous group.
                PlaceIterator p = new PlaceIterator(_current._parent);
                p.previous();
                _current = p.current();
            }
            if (_current != null && _current.needsData()) {
                _current.reverseFill();
            }
            if (_current != null && _current.getTotalPlaces() > 1) {
                // Entering a group from behind lands on its last slot by capacity; its page is
                // fetched first when that slot is still empty.
                if (_current.getPlace(_current.getTotalPlaces() - 1) == null) {
                    _current.reverseFill();
                }
                _current = _current.getPlace(_current.getTotalPlaces() - 1);
            }
        }
    }

}
