package com.evvanor.orm;

import java.util.Collection;

/**
 * Basic model observer
 */
public abstract class ModelObserver {

    /**
     * Called when model is saved
     *
     * @param model model on which action was performed
     */
    public void onModelSaved(Model model) {
        // do nothing
    }

    /**
     * Called when model is saved at specified position
     *
     * @param model model on which action was performed
     * @param pos   position were model was saved
     */
    public void onModelSavedAt(Model model, int pos) {
        // do nothing
    }

    /**
     * Called when some models are saved at once
     *
     * @param models list of models
     */
    public void onModelsSaved(Collection<? extends Model> models) {
        // do nothing
    }

    /**
     * Called when model is updated
     *
     * @param model model on which action was performed
     * @param pos   position were model was updated
     */
    public void onModelUpdated(Model model, int pos) {
        // do nothing
    }

    /**
     * Called when some table was queried with some params
     *
     * @param modelType model type
     * @param condition where condition
     * @param args      condition args
     * @param order     order by
     */
    public void onTableQueried(Class<? extends Model> modelType, String condition, String[] args, int order) {
        // do nothing
    }

    /**
     * Called when a table of the model type is changed
     *
     * @param modelType model type
     */
    public void onTableChanged(Class<? extends Model> modelType) {
        // do nothing
    }

    /**
     * Called when a table of the model type is changed at specified position
     *
     * @param modelType model type
     * @param pos       position were model was changed
     */
    public void onTableChangedAt(Class<? extends Model> modelType, int pos) {
        // do nothing
    }

}
