package entity;

/** A row of app_choice: an app the user chose and its slot. */
public class AppChoice {
    public final String name;
    public final int position;

    /**
     * Both fields are final, so a changed choice needs a new object.
     */
    public AppChoice(String name, int position) {
        this.name = name;
        this.position = position;
    }
}
