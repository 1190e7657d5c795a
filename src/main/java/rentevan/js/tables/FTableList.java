package rentevan.js.tables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of tables with the notes that came with them.
 */
public class FTableList extends ArrayList<Float64Table> {

    //The notes:
    private final List<String> notes = new ArrayList<>();

    private FTableList() {
    }

    /**
     * @return A new, empty table list.
     */
    public static FTableList newInstance() {
        return new FTableList();
    }

    /**
     * Add notes to the list.
     *
     * @param newNotes The notes to add.
     */
    public void addAllNotes(List<String> newNotes) {
        notes.addAll(newNotes);
    }

    /**
     * @return The notes, unmodifiable.
     */
    public List<String> getAllNotes() {
        return Collections.unmodifiableList(notes);
    }
}
