/*
 * A ViewModel whose only state is a private list of Contest objects, initially empty.
 */
package viewmodel;

import android.arch.lifecycle.ViewModel;

import model.Contest;

import java.util.ArrayList;

public final class SessionsViewModel extends ViewModel
{
    /**
     * Private elements
     */
    private ArrayList<Contest> sessions = new ArrayList<>();
}
