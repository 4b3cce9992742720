/*
 * Keeps at most one non-cancelable spinner dialog for an activity and remembers its text so the
 * dialog can be rebuilt after recreation. progressText acts as the shown flag: saveState stores
 * it, handleOnCreate shows the dialog again when text was saved, and hiding clears it.
 */
package kr.co.sysavan.ssiap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

class ProgressBarHelper
{
    ProgressDialog progressDialog;

    String progressText;

    protected void saveState( Bundle outState )
    {
        outState.putString( "mPbText", progressText );
    }

    public void handleHideProgressBar()
    {
        if ( progressDialog != null ) {
            progressDialog.dismiss();
            progressDialog = null;

            progressText = null;
        }
    }

    public boolean handleIsShownProgressBar()
    {
        return ( progressText != null );
    }

    public void handleOnCreate( Activity contextActivity, Bundle savedInstanceState )
    {
        if ( savedInstanceState != null ) {
            progressText = savedInstanceState.getString( "mPbText" );
            if ( progressText != null ) {
                handleShowProgressBar( contextActivity, progressText );
            }
        }
    }

    public void handleShowProgressBar( Activity contextActivity, String pbText )
    {
        // Any current dialog is dismissed first, so repeated calls replace the dialog rather than
        // stacking a new one.
        if ( ( progressDialog != null ) ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressText = pbText;
        progressDialog = new ProgressDialog( contextActivity );
        progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        progressDialog.setCancelable( false );
        progressDialog.setMessage( progressText );
        progressDialog.show();
    }
}
