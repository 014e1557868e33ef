/*
 * Orders favorited users so that the one with the most recent last message comes first. On every
 * comparison it looks up the stored last message between the current user and each of the two
 * users.
 */
package io.newfaces.radar;

import com.parse.ParseUser;

import io.newfaces.database.LastMessageLoader;
import io.newfaces.model.LastMessage;

import java.util.Comparator;
import java.util.Date;

class EncounterTimeComparator implements Comparator {

    final FavoritesFragment owner;

    EncounterTimeComparator(FavoritesFragment inOwner) {
        super();
        this.owner = inOwner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // The raw Comparator casts both arguments, so anything other than a ParseUser in the
        // sorted list throws ClassCastException.
        return compareByLastEncounter(
                (ParseUser) o1,
                (ParseUser) o2
        );
    }

    public int compareByLastEncounter(ParseUser user1, ParseUser user2) {
        LastMessage lastMessage1 = LastMessageLoader.loadLastMessage(
                ParseUser.getCurrentUser().getObjectId(),
                user1.getObjectId(),
                owner.getActivity()
        );

        LastMessage lastMessage2 = LastMessageLoader.loadLastMessage(
                ParseUser.getCurrentUser().getObjectId(),
                user2.getObjectId(),
                owner.getActivity()
        );

        // A missing message, or one without a time, counts as the epoch, so such users sort after
        // everyone with a dated message.
        Date encounterTimeUser1 = new Date(0L);
        if (lastMessage1 != null) {
            if (lastMessage1.getTime() != null)
                encounterTimeUser1 = lastMessage1.getTime();
        }

        Date encounterTimeUser2 = new Date(0L);
        if (lastMessage2 != null) {
            if (lastMessage2.getTime() != null)
                encounterTimeUser2 = lastMessage2.getTime();
        }

        // Equal times give 0, so they keep their order.
        return encounterTimeUser2.compareTo(encounterTimeUser1);
    }
}
