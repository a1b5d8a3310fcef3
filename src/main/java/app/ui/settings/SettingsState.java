package app.ui.settings;

import java.io.Serializable;

/**
 * Empty on purpose; every setting lives in the album metadata.
 */
class SettingsState implements Serializable {
}
