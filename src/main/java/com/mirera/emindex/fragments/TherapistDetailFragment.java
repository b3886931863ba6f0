/*
 * newInstance stores the Therapist in the arguments bundle as a Serializable, and onCreateView
 * reads it back, inflates the layout and fills three text views. Name and first name are joined
 * with a single space, first name first, and zip code and place the same way, so zip "1234" and
 * place "X" show as "1234 X".
 */
package com.mirera.emindex.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirera.emindex.R;
import com.mirera.emindex.abstracts.AbstractFragment;
import com.mirera.emindex.wsclient.emindex.models.Therapist;

/**
 * Shows one therapist found on the map: name, street, zip code and place.
 */
public class TherapistDetailFragment extends AbstractFragment {

    private static final String ARG_THERAPIST = "ARG_THERAPIST";

    public static TherapistDetailFragment newInstance(Therapist therapist) {
        TherapistDetailFragment fragment = new TherapistDetailFragment();
        Bundle args = new Bundle();
        // Requires Therapist to be Serializable; onCreateView casts the value read back to
        // Therapist.
        args.putSerializable(ARG_THERAPIST, therapist);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_therapist_detail, container, false);
        // Requires the fragment to be made through newInstance: without arguments getArguments
        // returns null and this line throws.
        Therapist therapist = (Therapist) getArguments().getSerializable(ARG_THERAPIST);

        ((TextView) view.findViewById(R.id.therapist_detail_tvName)).setText(String.format("%s %s", therapist.getFirstName(), therapist.getName()));
        ((TextView) view.findViewById(R.id.therapist_detail_tvStreet)).setText(therapist.getStreet());
        ((TextView) view.findViewById(R.id.therapist_detail_tvPlace)).setText(String.format("%s %s", therapist.getZipCode(), therapist.getPlace()));
        return view;
    }
}
