// Stand-in for rxlifecycle-navi (com.trello.rxlifecycle2.navi.NaviLifecycle): turns a Navi component's lifecycle
// events into RxLifecycle's ActivityEvent / FragmentEvent stream, so streams can be bound to the lifecycle.
package com.trello.rxlifecycle2.navi;

import com.trello.navi2.Event;
import com.trello.navi2.NaviComponent;
import com.trello.navi2.rx.RxNavi;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.android.RxLifecycleAndroid;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public final class NaviLifecycle {

    public static LifecycleProvider<ActivityEvent> createActivityLifecycleProvider(NaviComponent activity) {
        return new Provider<ActivityEvent>(activity, ActivityEvent.values()) {
            @Override
            public <T> LifecycleTransformer<T> bindToLifecycle() {
                return RxLifecycleAndroid.bindActivity(events);
            }
        };
    }

    public static LifecycleProvider<FragmentEvent> createFragmentLifecycleProvider(NaviComponent fragment) {
        return new Provider<FragmentEvent>(fragment, FragmentEvent.values()) {
            @Override
            public <T> LifecycleTransformer<T> bindToLifecycle() {
                return RxLifecycleAndroid.bindFragment(events);
            }
        };
    }

    /** Replays the latest lifecycle event; Navi events without a counterpart (e.g. SAVE_INSTANCE_STATE) are skipped. */
    private abstract static class Provider<E extends Enum<E>> implements LifecycleProvider<E> {
        final BehaviorSubject<E> events = BehaviorSubject.create();

        /**
         * Unlike rxlifecycle-navi, which throws IllegalArgumentException when the component does
         * not handle the lifecycle events it needs, this stub makes no such check and simply
         * relays whichever events arrive.
         */
        Provider(NaviComponent component, final E[] known) {
            RxNavi.observe(component, Event.ALL).subscribe(type -> {
                for (E event : known) {
                    if (event.name().equals(type.name())) {
                        events.onNext(event);
                    }
                }
            });
        }

        @Override
        public Observable<E> lifecycle() {
            return events.hide();
        }

        @Override
        public <T> LifecycleTransformer<T> bindUntilEvent(E event) {
            return RxLifecycle.bindUntilEvent(events, event);
        }
    }
}
