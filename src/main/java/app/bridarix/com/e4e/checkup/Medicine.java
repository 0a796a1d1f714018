/*
 * Adds nothing to Lookup, so it inherits the label, the parceling and equality by id and name.
 */
package app.bridarix.com.e4e.checkup;

/**
 * A medicine: a named list entry like the instructions, labeled by its name.
 */
public class Medicine extends Lookup {

    public Medicine(Integer id, String name, Integer accountId, boolean deleted) {
        super(id, name, accountId, deleted);
    }
}
