package com.evvanor.orm;

import java.util.Collection;

/**
 * Interface used to get observers notified about actions with models
 */
public interface ModelNotifier {

    /**
     * Notify observers model is saved
     *
     * @param model model
     */
    void notifySaved(Model model);

    /**
     * Notify observers collection is saved
     *
     * @param models collection of models
     */
    void notifySavedAll(Collection<? extends Model> models);

    /**
     * Notify observers model is saved on some position
     *
     * @param model model
     * @param pos   position
     */
    void notifySavedAt(Model model, int pos);

    /**
     * Notify observers model updated
     *
     * @param model model
     * @param pos   position
     */
    void notifyUpdated(Model model, int pos);

    /**
     * Notify observers table was queried
     *
     * @param modelType model type
     * @param where     where check
     * @param args      condition args
     * @param order     sort order
     */
    void notifyQueried(Class<? extends Model> modelType, String where, String[] args, int order);
    
    /**
     * Notify observers table changed at specified position
     *
     * @param modelType model type
     * @param position  position in table
     */
    void notifyTableChangedAt(Class<? extends Model> modelType, int position);

}
