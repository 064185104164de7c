/*
 * Holds one fixed text in a MutableLiveData set at construction and exposes it to observers as
 * read-only LiveData.
 */
package cz.solrano.bredaklub.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class MapaViewModel {

    private MutableLiveData<String> mText;

    public MapaViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
