/*
 * Forwards model events to ModelObserver instances off the caller's thread. Each notify method
 * returns at once when the observer queue is empty. Otherwise it submits one task to a
 * single-thread executor whose thread runs at minimum priority, so tasks run one at a time in
 * submission order. Each task walks the observers and, for each one, calls the event's own
 * callback and then onTableChanged with the affected model class.
 */
package com.evvanor.orm;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Notifies observers about model actions on a low priority background thread
 */
public class ObserverNotifier implements ModelNotifier {

    /**
     * A concurrent queue lets tasks iterate while other threads change it; iteration is weakly
     * consistent and never throws ConcurrentModificationException.
     */
    private final Queue<ModelObserver> observers;
    private final Executor executor;

    public ObserverNotifier() {

        observers = new ConcurrentLinkedQueue<>();
        // With a single worker thread, events reach observers in the order they were posted.
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {

                Thread thread = new Thread(r);

                thread.setPriority(Thread.MIN_PRIORITY);

                return thread;

            }
        });

    }

    @Override
    public void notifySaved(final Model model) {

        // Size is read when the event is posted. An event posted while the queue is empty is
        // dropped, while observers added after this check but before the task runs still get the
        // callback.
        if (observers.size() != 0) {

            executor.execute(new Runnable() {
                @Override
                public void run() {

                    // Observers receive the model's runtime class as the table type.
                    Class<? extends Model> type = model.getClass();

                    for (ModelObserver observer : observers) {

                        observer.onModelSaved(model);
                        observer.onTableChanged(type);

                    }

                }
            });

        }

    }

    @Override
    public void notifySavedAt(final Model model, final int pos) {

        if (observers.size() != 0) {

            executor.execute(new Runnable() {
                @Override
                public void run() {

                    Class<? extends Model> type = model.getClass();

                    for (ModelObserver observer : observers) {

                        observer.onModelSavedAt(model, pos);
                        observer.onTableChanged(type);

                    }

                }
            });

        }

    }

    @Override
    public void notifySavedAll(final Collection<? extends Model> models) {

        if (observers.size() != 0) {

            executor.execute(new Runnable() {
                @Override
                public void run() {

                    // The table type comes from the first non-null model; an empty collection, or
                    // one holding only nulls, passes null to onTableChanged.
                    Class<? extends Model> type = null;

                    for (Model model : models) {
                        if (model != null) {
                            type = model.getClass();
                            break;
                        }
                    }

                    for (ModelObserver observer : observers) {

                        observer.onModelsSaved(models);
                        observer.onTableChanged(type);

                    }

                }
            });

        }

    }

    @Override
    public void notifyUpdated(final Model model, final int pos) {

        if (observers.size() != 0) {

            executor.execute(new Runnable() {
                @Override
                public void run() {

                    Class<? extends Model> type = model.getClass();

                    for (ModelObserver observer : observers) {

                        observer.onModelUpdated(model, pos);
                        observer.onTableChanged(type);

                    }

                }
            });

        }

    }

    @Override
    public void notifyQueried(final Class<? extends Model> modelType, final String where, final String[] args, final int order) {

        if (observers.size() != 0) {

            executor.execute(new Runnable() {
                @Override
                public void run() {

                    for (ModelObserver observer : observers) {

                        observer.onTableQueried(modelType, where, args, order);
                        // A query is also reported to observers as a table change.
                        observer.onTableChanged(modelType);

                    }

                }
            });

        }

    }

    @Override
    public void notifyTableChangedAt(final Class<? extends Model> modelType, final int position) {

        if (observers.size() != 0) {

            executor.execute(new Runnable() {
                @Override
                public void run() {

                    for (ModelObserver observer : observers) {

                        observer.onTableChangedAt(modelType, position);
                        observer.onTableChanged(modelType);

                    }

                }
            });

        }

    }

}
