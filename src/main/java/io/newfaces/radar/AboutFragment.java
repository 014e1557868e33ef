package io.newfaces.radar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import io.newfaces.R;
import io.newfaces.main.NewFacesApp;
import io.newfaces.util.AppVersion;

public class AboutFragment extends Fragment {

    private static final String TAG = AboutFragment.class.getSimpleName();
    private ListView listView;

    private TextView versionTextView;
    private TextView copyrightTextView;
    private TextView termsTextView;

    private Button websiteButton;
    private Button twitterButton;
    private Button facebookButton;

    private LinearLayout companyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_aboutscreen, container, false);
        // bindViews must run before setupClickListeners, which calls methods on the fields set
        // here; in the other order the listener setup would hit null views.
        bindViews(rootView);
        setupClickListeners();

        listView = (ListView) rootView.findViewById(android.R.id.list);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        NewFacesApp.getInstance().sendScreenView("AboutScreen");
    }

    public void bindViews(View v) {
        companyLayout = (LinearLayout) v.findViewById(R.id.layoutAboutCompany);

        websiteButton = (Button) v.findViewById(R.id.buttonWebsite);
        twitterButton = (Button) v.findViewById(R.id.buttonTwitter);
        facebookButton = (Button) v.findViewById(R.id.buttonFacebook);
        termsTextView = (TextView) v.findViewById(R.id.tvLinkTerms);
        copyrightTextView = (TextView) v.findViewById(R.id.tvCWLink);
        versionTextView = (TextView) v.findViewById(R.id.tvAboutVersion);

        // Pro builds get the same formatted version text with " Pro" appended; other builds show
        // the formatted version name alone.
        if (NewFacesApp.isProVersion(getActivity())) {
            versionTextView.setText(
                    getString(R.string.about_version_name,
                            AppVersion.getVersionName(getActivity()))
                            + " Pro"
            );
        } else {
            versionTextView.setText(
                    getString(R.string.about_version_name, AppVersion.getVersionName(getActivity()))
            );
        }
    }

    public void setupClickListeners() {
        companyLayout.setOnClickListener(new AboutItemClickListener(this));
        websiteButton.setOnClickListener(new OpenWebsiteClickListener(this));
        twitterButton.setOnClickListener(new OpenTwitterClickListener(this));
        facebookButton.setOnClickListener(new OpenFacebookClickListener(this));

        setupCopyrightLink();
        setupTermsLink();
    }

    private void setupCopyrightLink() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.about_cw_4));

        ssb.setSpan(new CompanySiteClickSpan(this), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        copyrightTextView.setText(ssb);
        // Without LinkMovementMethod the text view would not pass touches on to the span, and the
        // link would not respond.
        copyrightTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupTermsLink() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // The spaces added here and around the separator keep the linked words apart from the
        // plain text, and they lie outside both spans.
        String part1 = getString(R.string.about_terms_and_privacy_1) + " ";
        String linkTermsOfUse = getString(R.string.about_terms_and_privacy_2);
        String componentSeparator = " " + getString(R.string.about_terms_and_privacy_3) + " ";
        String linkPrivacy = getString(R.string.about_terms_and_privacy_4);
        String part5 = getString(R.string.about_terms_and_privacy_5);

        ssb.append(part1).append(linkTermsOfUse).append(componentSeparator).append(linkPrivacy).append(part5);

        // Offsets are counted back from the total length, which equals counting forward because
        // the builder started empty. Example with lengths 4, 5, 3, 7 and 1 for the five parts: the
        // total is 20, the terms span runs from 20-5-3-7-1 = 4 to 9, and the privacy span from
        // 20-7-1 = 12 to 19.
        int indexTerms = ssb.length() - linkTermsOfUse.length() - componentSeparator.length() - linkPrivacy.length() - part5.length();
        int indexTermsEnd = ssb.length() - componentSeparator.length() - linkPrivacy.length() - part5.length();
        int indexPrivacy = ssb.length() - linkPrivacy.length() - part5.length();

        ssb.setSpan(new TermsClickSpan(this), indexTerms, indexTermsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new PrivacyClickSpan(this), indexPrivacy, ssb.length() - part5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsTextView.setText(ssb);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    final void openCompanySite() {
        Uri uri = Uri.parse("http://www.appstudio.example/?ref=nfa");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // resolveActivity returns null when no installed activity can show the link, and starting
        // the intent anyway would throw, so in that case the page is simply not opened.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        }
        // The analytics event is sent whether or not the page could be opened.
        NewFacesApp.getInstance().sendEvent("external", "about_cw_clicked", "from_android", null);

    }
}
