/*
 * A plain dialog that lets the user choose between the device's default language and English. It
 * preselects the entry matching the language of the current resource configuration. On OK it saves
 * the chosen language code to shared preferences, applies it through LanguageHelper, asks for a
 * restart with a toast and closes. Cancel simply closes without saving.
 */
package com.zendafen.saphira.musicplayer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zendafen.saphira.musicplayer.R;
import com.zendafen.saphira.musicplayer.interfaces.Language;
import com.zendafen.saphira.musicplayer.interfaces.MyLanguage;
import com.zendafen.saphira.musicplayer.utils.LanguageHelper;
import com.zendafen.saphira.musicplayer.utils.SharedPrefHelper;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChangeLanguageDialog extends Dialog {

    public ChangeLanguageDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_language);

        MaterialSpinner language = findViewById(R.id.language);

        // Only two entries are offered; when the device default is already English, both entries
        // carry the same language.
        List<Language> languages = new ArrayList<>();
        Locale locale = getContext().getResources().getConfiguration().locale;
        Language configLanguage = new Language(locale.getLanguage(), locale.getDisplayLanguage());
        Language defaultLanguage = new Language(Locale.getDefault().getLanguage(), Locale.getDefault().getDisplayLanguage());
        Language englishLanguage = new Language(MyLanguage.ENGLISH.toString(), "English");
        languages.add(defaultLanguage);
        languages.add(englishLanguage);
        language.setItems(languages);

        // indexOf compares with Language.equals and returns -1 when the configured language is in
        // neither entry, for instance a language other than the device default or English. In that
        // case no preselection is made and the spinner keeps its own default.
        int configLanguageIndex = languages.indexOf(configLanguage);
        if(configLanguageIndex >= 0 && configLanguageIndex < languages.size()){
            language.setSelectedIndex(configLanguageIndex);
        }

        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            if(getContext() == null) return;
            int index = language.getSelectedIndex();
            // The selected index is used directly as a position in the spinner's item list, so the
            // two must stay in the same order.
            Language newLanguage = language.<Language>getItems().get(index);
            // The code is saved before it is applied, so the saved choice holds even if applying
            // it has no visible effect until the restart the toast asks for.
            SharedPrefHelper.getInstance(getContext()).setSavedLanguageCode(newLanguage.getCode());
            LanguageHelper.setAppLanguage(getContext(), MyLanguage.languageOf(newLanguage.getCode()));

            Toast.makeText(getContext(), "Please restart the app to applied the language change", Toast.LENGTH_LONG)
                    .show();
            dismiss();
        });

        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
    }
}
