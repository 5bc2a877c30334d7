package re.touchwa.moreschi.activity.registration;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import re.touchwa.moreschi.R;
import re.touchwa.moreschi.common.TWRMainActivity;
import re.touchwa.moreschi.fragment.registration.NewAccountFragment;

/**
 * Hosts NewAccountFragment and receives its callbacks. Leaving with the back key always goes
 * through a confirmation dialog.
 */
public class NewAccountActivity extends TWRMainActivity implements NewAccountFragment.Callbacks {


    Context mContext;
    /**
     * Set only on first creation. After a recreate, the fragment manager restores the fragment and
     * this field stays null.
     */
    NewAccountFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_account);

        setAppToolbar();
        setToolbarBackButton();
        setBackgroundImage();

        // Cria o fragmento apenas na primeira vez em que a activity é criada.
        if (savedInstanceState == null) {
            // Cria o fragmento e o anexa ao conteiner através de uma transação no gerenciador.
            FragmentTransaction fragmentTransaction =
                    getSupportFragmentManager().beginTransaction();

            mFragment = new NewAccountFragment();
            // Passes the launching intent's extras on, so the fragment sees the same arguments the
            // activity received.
            mFragment.setArguments(getIntent().getExtras());

            fragmentTransaction.replace(R.id.detail_container, mFragment);
            fragmentTransaction.commit();
        }
    }

    // Intercepta o botão "voltar" para pedir confirmação antes de sair.
    @Override
    public void onBackPressed() {
        MaterialDialog.Builder builder = utils.createMaterialDialogWithCallback(
                NewAccountActivity.this,
                null,
                getString(R.string.DIALOG_edit_profile_content),
                getString(R.string.continua),
                getString(R.string.abort),
                true,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Qualified super call: calling onBackPressed() here would show the dialog
                        // again instead of leaving. The negative button only dismisses, so the
                        // user stays on the screen.
                        NewAccountActivity.super.onBackPressed();
                    }
                });
        // Mostra o dialog.
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    public void onSubmit() {
        // Implementado apenas para atender a interface.
    }

    /**
     * Called by the fragment when its flow is done.
     */
    @Override
    public void onFinish() {
        // Encerra a Activity.
        finish();
    }
}
