package app.navigation;

/**
 * Implemented by the host activity: opens a section by its index in the home menu.
 */
public interface MainNavigator {

    void navigate(int position);

    void openSection(int position);
}
