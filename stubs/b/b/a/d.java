// Stand-in for the app's event bus, which the code names b.b.a.d: a thin adapter that hands on to
// Otto's Bus (com.squareup:otto). Any thread may post, since the service's worker and the strobe
// thread reach it.
package b.b.a;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class d {
    private final Bus bus = new Bus(ThreadEnforcer.ANY);

    /** Posts an event to the registered handlers. */
    public void a(Object event) {
        bus.post(event);
    }

    /** Registers an object's @Subscribe methods. */
    public void b(Object object) {
        bus.register(object);
    }

    /** Unregisters an object. */
    public void c(Object object) {
        bus.unregister(object);
    }
}
