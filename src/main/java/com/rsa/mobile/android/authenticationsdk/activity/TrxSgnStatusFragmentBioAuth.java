package com.rsa.mobile.android.authenticationsdk.activity;

/**
 * Status screen shown after the biometric check of a transaction (approved or failed). It is the
 * {@link TrxSgnStatusFragment} screen under the biometric status title.
 * Use the {@link TrxSgnStatusFragmentBioAuth#newInstance} factory method to create an instance.
 */
public class TrxSgnStatusFragmentBioAuth extends TrxSgnStatusFragment
{
    /**
     * Factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param header  the status message.
     * @param message the description shown under the status message.
     * @return A new instance of fragment TrxSgnStatusFragmentBioAuth.
     */
    public static TrxSgnStatusFragmentBioAuth newInstance(String header, String message)
    {
        TrxSgnStatusFragmentBioAuth fragment = new TrxSgnStatusFragmentBioAuth();
        fragment.setArguments(buildArguments(header, message));
        return fragment;
    }

    public TrxSgnStatusFragmentBioAuth()
    {
        // Required empty public constructor
    }

    @Override
    int getTitle()
    {
        return R.string.rsa_bio_trx_auth_status_title;
    }
}
