/*
 * Shows the bundled index.html asset in a web view inside a dialog, which the button or the cancel
 * gesture closes. onCreateView reads the asset as text through readAsset and hands it to the web
 * view with the asset folder as base URL. Relative links, scripts and images in the page then
 * resolve against the app's assets. The argument values and the host field are stored or cleared,
 * but the shown code never reads them.
 */
package com.meldania.www.readdocument;

import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Dialog that shows the bundled HTML documentation in a web view.
 */
public class DocumentationFragment extends DialogFragment implements View.OnClickListener{

    private Button dismissButton;
    private DocumentationHost host;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String firstArgument;
    private String secondArgument;
    private WebView webView;
    private WebSettings webSettings;
    public DocumentationFragment() {
        // Required empty public constructor
    }

    // read file
    private String readAsset(String assetName) {
        // Reads the asset line by line as UTF-8 and ends every line with "\n", so a file with
        // lines "a" and "b" returns "a\nb\n". On any read failure it returns whatever was
        // collected so far, possibly empty. Errors on close are ignored.
        StringBuilder buf = new StringBuilder();
        BufferedReader in = null;
        try {
            InputStream is = getActivity().getAssets().open(assetName);
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            String str;
            while ( (str = in.readLine()) != null ) {
                buf.append(str).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
        }
        return buf.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArgument = getArguments().getString(ARG_PARAM1);
            secondArgument = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_documentation, container, false);
        // getDialog is used directly, so this view is built only when the fragment is shown as a
        // dialog.
        getDialog().setTitle(R.string.action_documentation);
        dismissButton = view.findViewById(R.id.button_settings_dismiss);
        dismissButton.setOnClickListener(this);
        setCancelable(true);

        webView = view.findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient());
        webSettings = webView.getSettings();
        // JavaScript, DOM storage and file URL access are switched on, so the local page can run
        // its scripts and load other asset files.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Only a debuggable build lets its web view be inspected.
            WebView.setWebContentsDebuggingEnabled(
                    (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // The alert override only hands the alert to the default handling.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        // If reading fails, the partial or empty text is still loaded, and no error is shown.
        String uncodedHTML = readAsset("index.html");

        webView.loadDataWithBaseURL("file:///android_asset/", uncodedHTML, "text/html", "utf-8", null);
        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Interface with no methods.
     */
    public interface DocumentationHost {
    }

}
