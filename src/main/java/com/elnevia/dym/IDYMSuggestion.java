package com.elnevia.dym;

import com.elnevia.LatLng;
import com.elnevia.dym.reversegeocode.City;

/**
 * DidYouMean returns these best first, in ascending score order.
 */
public interface IDYMSuggestion {
    public String[] getWords();
    public LatLng getLatlng();
    public double getScore();
    /**
     * @return sum of minimal single word-pair edit costs for each word over the whole suggestion
     */
    public int getEditDistance();
    public boolean isOrderChanged();
    public double getDUser();
    public City getNearestCity();
}
