package app.ui.settings;

import java.io.Serializable;

/**
 * Empty on purpose; every setting lives in the app metadata.
 */
class SettingsState implements Serializable {
}
