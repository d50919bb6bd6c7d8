/*
 * Collects one value per instance for a PIN setup flow: a PIN, its confirmation, or an email
 * address, chosen by the mode passed to newInstance. onCreate reads the mode from the arguments,
 * and onCreateView sets the prompt and keyboard for it. The button checks the input against that
 * mode's rule before handing it on. Valid input goes to the host activity through sendResponse
 * together with the mode, so the host decides which step comes next. The confirm step compares
 * against whatever PIN the host returns from getPin.
 */
package com.cymezo.ms.privacy;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymezo.ms.R;
import com.cymezo.ms.extras.EmailValidator;

public class SetupPinFragment extends Fragment {
    public static final int MODE_PIN = 1;
    public static final int MODE_CONFIRM = 2;
    public static final int MODE_EMAIL = 3;

    private OnFragmentInteractionListener mListener;

    /**
     * Stays 0 when no arguments were set; 0 matches no case in either switch, so no prompt is set
     * and any input is sent on without a check.
     */
    int mMode = 0;

    public SetupPinFragment() {
        // Required empty public constructor
    }

    /**
     * The mode is kept in the arguments bundle under "MODE", so it is still there when the system
     * re-creates the fragment and onCreate reads it back.
     */
    public static SetupPinFragment newInstance(int setupMode) {
        SetupPinFragment fragment = new SetupPinFragment();
        Bundle args = new Bundle();
        args.putInt("MODE", setupMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMode = getArguments().getInt("MODE");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_pin, container, false);
        final TextView txt_action = view.findViewById(R.id.txt_action);
        final EditText edt_action = view.findViewById(R.id.edt_action);
        ImageView img_action = view.findViewById(R.id.img_action);
        final TextInputLayout txi_action = view.findViewById(R.id.txi_action);
        Button btn_action = view.findViewById(R.id.btn_next_action);

        switch (mMode) {
            case MODE_PIN:
                txt_action.setText(R.string.enter_pin);
                break;
            case MODE_CONFIRM:
                txt_action.setText(R.string.confirm_pin);
                break;
            case MODE_EMAIL:
                txt_action.setText(R.string.email_address);
                // Email mode switches to an email keyboard and relabels the button, since this is
                // the last value collected.
                edt_action.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                btn_action.setText(R.string.finish);
                break;
        }
        btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mMode) {
                    case MODE_PIN:
                        // The PIN pad of AppLockAuth takes exactly 4 digits.
                        if (edt_action.getText().toString().length() != 4) {
                            txi_action.setErrorEnabled(true);
                            txi_action.setError("Your Pin should be 4 numbers long");
                            return;
                        }
                        break;
                    case MODE_CONFIRM:
                        // Needs an exact text match with the host's PIN: "1234" against "1234 "
                        // fails because of the trailing space.
                        if (!mListener.getPin().contentEquals(edt_action.getText().toString())) {
                            txi_action.setErrorEnabled(true);
                            txi_action.setError("Your pins do not much");
                            return;
                        }
                        break;
                    case MODE_EMAIL:
                        if (!validateEmail(edt_action.getText().toString())) {
                            txi_action.setErrorEnabled(true);
                            txi_action.setError("The email you entered is invalid");
                            return;
                        }
                        break;
                }
                // Reached only after the mode's check passed, so an error left by an earlier
                // failed attempt is cleared before the value is sent.
                txi_action.setErrorEnabled(false);
                onButtonPressed(edt_action.getText().toString());
            }
        });
        return view;
    }

    private boolean validateEmail(String email) {
        EmailValidator emailValidator = EmailValidator.getInstance();
        return emailValidator.isValid(email);
    }

    /**
     * After onDetach the listener is null, so the value is dropped rather than sent.
     */
    public void onButtonPressed(String data) {
        if (mListener != null) {
            mListener.sendResponse(mMode, data);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener; any other host makes
     * attaching throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IStorageFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Implemented by the host: getPin supplies the PIN that the confirm step checks against, and
     * sendResponse receives each validated value with the mode it belongs to.
     */
    public interface OnFragmentInteractionListener {
        String getPin();

        void sendResponse(int mode, String pin_value);
    }
}
