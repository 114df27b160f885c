/*
 * Keeps a list of Broadcast programmes and the query string returned with them, both filled by
 * ProgrammeRepository calls whose results arrive in local callback classes. refreshPrograms
 * replaces both on success. searchPrograms sends the stored query and appends the returned page,
 * so a refresh must succeed before a search makes any request. changeProgrammeState and the
 * position-based getters index into the same list, so positions are only valid against its current
 * contents.
 */
package viewmodel;

import android.arch.lifecycle.ViewModel;

import api.ProgrammeRepository;

import model.Broadcast;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ProgramsViewModel extends ViewModel
{
    /**
     * Private elements
     */
    private ArrayList<Broadcast> programmes = new ArrayList();
    /**
     * Null until a load succeeds; searchPrograms checks it to decide whether a request is made at
     * all.
     */
    private String query;

    /**
     * Public functions
     */
    public final void refreshPrograms(final Function1<? super Boolean, Unit> closure)
    {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        // region -> callback to process the result
        final class ProgramsLoadCallback extends Lambda implements Function3
        {
            @Override
            public Object invoke(Object p1, Object p2, Object p3)
            {
                onProgrammesLoaded(((Boolean) p1), ((ArrayList<Broadcast>) p2), ((String) p3));
                return Unit.INSTANCE;
            }

            /**
             * On success the stored list and query are replaced outright, not merged, and a
             * successful result with a null list throws instead. The closure receives the success
             * flag in both outcomes.
             */
            public final void onProgrammesLoaded(final boolean success, final ArrayList<Broadcast> data,
                                                 final String query)
            {
                if (success)
                {
                    if (data == null)
                    {
                        Intrinsics.throwNpe();
                    }
                    ProgramsViewModel.this.programmes = data;
                    ProgramsViewModel.this.query = query;
                }

                closure.invoke(success);
            }

            ProgramsLoadCallback()
            {
                // Declares arity 3 to the Kotlin Lambda base, matching the three-argument invoke.
                super(3);
            }
        }
        // endregion

        new ProgrammeRepository().fetchProgrammes(new ProgramsLoadCallback());
    }

    public final void changeProgrammeState(final int position, final Function1<? super Boolean, Unit> closure)
    {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        final ProgrammeRepository repository = new ProgrammeRepository();

        // region -> checks whether already followed
        Broadcast programmesData = programmes.get(position);

        // areEqual treats a null followed flag as not followed, so such programmes take the add
        // branch. A position outside the list has already thrown in get before any request.
        if (Intrinsics.areEqual(programmesData.getFollowed(), true))
        {
            repository.deleteProgramme(programmesData, new ProgrammeUnfollowCallback(closure));
        }
        else
        {
            repository.addProgramme(programmesData, new ProgrammeFollowCallback(closure));
        }
        // endregion
    }

    public final void searchPrograms(final Function1<? super Boolean, Unit> closure)
    {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        final ProgrammeRepository programmeRepository = new ProgrammeRepository();

        // Without a stored query no request is made and the closure gets false at once.
        if (query != null)
        {
            // region -> callback to process the result
            class ProgramsSearchCallback extends Lambda implements Function3
            {
                @Override
                public Object invoke(Object p1, Object p2, Object p3)
                {
                    onSearchResult(((Boolean) p1), ((ArrayList<Broadcast>) p2), ((String) p3));
                    return Unit.INSTANCE;
                }

                /**
                 * Unlike the refresh callback, this one appends: with 20 stored items and a
                 * 10-item page, the list grows to 30. The query is updated on any success, even
                 * when data is null.
                 */
                public final void onSearchResult(final boolean success, final ArrayList<Broadcast> data,
                                                 final String query)
                {
                    if (success)
                    {
                        ProgramsViewModel.this.query = query;

                        if (null != data)
                        {
                            ProgramsViewModel.this.programmes.addAll(data);
                        }
                    }

                    closure.invoke(success);
                }

                ProgramsSearchCallback()
                {
                    super(3);
                }
            }
            // endregion

            programmeRepository.fetchNextProgrammes(query, new ProgramsSearchCallback());
        }
        else
        {
            closure.invoke(false);
        }
    }

    public final Broadcast getProgramme(final int position)
    {
        Broadcast programmesData = programmes.get(position);
        // Throws on a null stored element; an out-of-range position has already thrown in get.
        Intrinsics.checkExpressionValueIsNotNull(programmesData, "arrProgrammesData[position]");

        return programmesData;
    }

    public final int getProgrammeCount()
    {
        // Follows the current list, so it grows after each successful search and resets on
        // refresh.
        return programmes.size();
    }
}
