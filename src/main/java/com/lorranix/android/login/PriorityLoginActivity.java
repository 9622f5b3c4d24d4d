/*
 * Collects a username and password for the professional login, hashes the password with a fresh
 * salt and sends it through the shared SearchProvider. The caller gets RESULT_OK after a
 * successful login or RESULT_CANCELED on cancel. onCreate builds the form, shows any "message"
 * extra in the status line and wires the buttons. submitLogin checks the input and launches a
 * SearchRunnable: its doSearch calls the server, and its doneLoading updates the status line,
 * session state and preferences. updateFindAgent may add a link that fetches and opens an
 * office/agent search screen.
 */
package com.lorranix.android.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorranix.android.AppActivity;
import com.lorranix.android.data.DataProvider;
import com.lorranix.android.data.SearchProvider;
import com.lorranix.android.lib.R;
import com.lorranix.android.search.SearchRunnable;
import com.lorranix.android.util.DataDictionary;
import com.lorranix.android.util.FlurryLogger;
import com.lorranix.android.util.ProjectUtil;
import com.lorranix.android.xml.AppConfig;
import com.lorranix.android.xml.MainMenu;
import com.lorranix.android.xml.Response;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Secure Login (Pro Login)
 *
 */
public class PriorityLoginActivity extends AppActivity {

  /**
   * Set in onCreate and used later by updateFindAgent and by both SearchRunnables, so it must be
   * assigned before either of them runs.
   */
  SearchProvider server = null;
  private static final String TAG = "PriorityLoginActivity";

  /** Called when the activity is first created. */
  @Override
  public void onCreate( Bundle savedInstanceState ) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.priority_login_input);

    this.server = SearchProvider.getInstance();

    EditText password = ( EditText )findViewById( R.id.password );
    password.setTypeface( Typeface.DEFAULT );
    password.setTransformationMethod( new PasswordTransformationMethod() );

    // A caller can pass a "message" extra to open the form with a visible status text; if it is
    // missing or empty the status line is hidden.
    String status = getIntent().getStringExtra("message");

    final TextView tv = ( TextView )findViewById( R.id.status );

    if ( status != null && status.length() > 0 ) {
      tv.setText( status );
      tv.setVisibility( android.view.View.VISIBLE );
    } else {
      tv.setText( "" );
      tv.setVisibility( android.view.View.GONE );
    }

    WindowManager.LayoutParams params = getWindow().getAttributes();
    // Widens the window's layout parameters to the device width kept in ProjectUtil.
    params.width = ProjectUtil.DEVICE_WIDTH;

    findViewById(R.id.cancel).setOnClickListener( new View.OnClickListener() {

      public void onClick( View v ) {
        Intent intent = new Intent();
        PriorityLoginActivity.this.setResult( RESULT_CANCELED, intent );
        PriorityLoginActivity.this.finish();
      }

    });

    findViewById(R.id.login).setOnClickListener( new View.OnClickListener() {

      public void onClick( View v ) {
        tv.setText( "" );
        tv.setVisibility( android.view.View.GONE );
        // The status line is cleared before each attempt so a stale error does not linger while
        // the new request runs.
        submitLogin();
      }

    });

    // Runs after setContentView because it toggles views in the layout and reads the login
    // response already cached in SearchProvider.
    updateFindAgent();

  }

  /**
   * Shows the find-agent row only when the cached login response carries an AppConfig value for
   * AGENT_OFFICE_LINK; that value becomes the link text. With no response, no config or no value,
   * the row is hidden.
   */
  private void updateFindAgent() {
    Response loginResponse = server.getLoginServerResp();
    AppConfig config = null;
    if ( loginResponse != null ) {
      config = loginResponse.getAppConfig();
    }
    String agentLabel = null;
    if ( config != null ) {
      agentLabel = config.getValue( "AGENT_OFFICE_LINK" );
    }
    if ( agentLabel != null ) {
      findViewById( R.id.findAgentLayout ).setVisibility( View.VISIBLE );
      TextView tv = (TextView) findViewById( R.id.agentLink );
      tv.setText( agentLabel );
      tv.setOnClickListener( new View.OnClickListener() {

        public void onClick( View v ) {
          invokeOfficeAgentSearch();
        }

      });
    } else {
      findViewById( R.id.findAgentLayout ).setVisibility( View.GONE );
    }
  }

  /**
   * Fetches the office/agent search screen in a SearchRunnable and then opens the
   * "OfficeAgentSearch" screen. doSearch stores the result in the field r, which doneLoading then
   * reads, so doSearch must run first.
   */
  private void invokeOfficeAgentSearch() {
      final Map<String, Object> params = new HashMap<String, Object>();
      SearchRunnable sr = new SearchRunnable(this, 1, "Retrieving Search Settings...", false ) {
          Response r = null;
          @Override
          protected void doneLoading() {
              if( r != null ){
                  com.lorranix.android.xml.Error err = r.getError();
                  if ( err == null ) {
                      // On success the response is cached in DataDictionary, and only its key
                      // travels in the intent params under "chacheParam"; when the response has an
                      // error the screen is opened without that key.
                      DataDictionary.getInstance().putData( "officeagentScreenXML" , r );
                      params.put( "chacheParam", "officeagentScreenXML" );
                      ProjectUtil.sendIntentWithFilters( PriorityLoginActivity.this, "OfficeAgentSearch", params, false);
                  }else{
                      ProjectUtil.sendIntentWithFilters(PriorityLoginActivity.this, "OfficeAgentSearch", params, false);
                  }
              }else{
                  // A null response means no usable reply came back, so an alert is shown instead
                  // of navigating.
                  ProjectUtil.doAlertDialog( "Sorry, we are having some temporary server issue, Please try again later.", PriorityLoginActivity.this, false);
              }
          }

          @Override
          protected void doSearch() {
              String guid = ProjectUtil.getGuid(PriorityLoginActivity.this);
              int signatureId = ProjectUtil.getSignatureAppId(PriorityLoginActivity.this);
              r = server.reterivingOfficeAgentSearchScreen(guid, signatureId);
          }
      };
      sr.go();
  }

  private void submitLogin() {
    final EditText userName = ( EditText )findViewById( R.id.userName );
    final EditText password = ( EditText )findViewById( R.id.password );

    final String userNamestr = ProjectUtil.textFromEntry( userName );
    final String passwordstr = ProjectUtil.textFromEntry( password );

    final TextView tv = ( TextView )findViewById( R.id.status );

    // Both fields must have at least 3 characters: "ab" is rejected, "abc" passes; a null entry is
    // rejected too.
    if ( ( userNamestr == null || userNamestr.length() < 3 ) || ( passwordstr == null || passwordstr.length() < 3 ) ) {
      tv.setText( "Invalid username and password." );
      tv.setVisibility( android.view.View.VISIBLE );
    } else {
      ProjectUtil.hideKayboard( this, password);
      tv.setText( "" );
      tv.setVisibility( android.view.View.GONE );

      try{
        // A new salt is made per attempt and only the salted hash, the salt and the username reach
        // priorityLogin. Both values are final so the anonymous runnable can capture them.
        final String salt = ProjectUtil.getSalt();
        final String encPass = ProjectUtil.getHash( passwordstr, salt );

        SearchRunnable sr = new SearchRunnable( this, 1, "Validating, Please wait..." ) {
          Response res = null ;
          @Override
          protected void doneLoading() {



            // Three outcomes follow: a response carrying an Error shows its message, a null
            // response shows a connection message, and any other response counts as success.
            com.lorranix.android.xml.Error err = null;
            if ( res != null ) {
              err = res.getError();
            }

            if ( err != null ) {

              String errorMessage = err.getErrorMessage();

              tv.setText( errorMessage );
              tv.setVisibility( android.view.View.VISIBLE );

              FlurryLogger.logFlurryEvent( "01-Pro Login", "Authentication Reponse", errorMessage );

            } else {
              if( res == null ){
                tv.setText( "Sorry, I am having some trouble connecting to server, Please try again." );
                tv.setVisibility( android.view.View.VISIBLE );
              }else{
                tv.setVisibility( android.view.View.GONE );

                MainMenu mm = null;

                if ( res != null ) {
                  mm = res.getMainMenu();
                }

                if ( mm != null ) {
                  // The response is kept as the server response only when it includes a main menu.
                  server.setServerResp( res );
                }

                String message = null;

                if ( res != null ) {
                  message = res.getMessage();
                }

                // Success copies the current session id into the secure-login slot and records the
                // username as {AGENTID} for later client variables and as the stored "agentid"
                // preference.
                DataProvider.SECURE_LOGIN_SESSION_ID = DataProvider._jsessionid;
                DataProvider.clientVariables.put("{AGENTID}", userNamestr);
                ProjectUtil.updatePrefStringParam(PriorityLoginActivity.this, "agentid", userNamestr);

                String brandName = res.getBrinfo() != null ? res.getBrinfo().getName() : "";
                // The previous SECURE_SESSION value is read before the write below replaces it.
                // Reversing the two steps would always find the new id, and the event would fire
                // on every login.
                String prevSecureSession = ProjectUtil.readPrefStringParam(PriorityLoginActivity.this, "SECURE_SESSION");
                if(prevSecureSession != null && prevSecureSession.length() > 0){
                    FlurryLogger.logFlurryEvent("01-App Sessions", "App Session Pro Users 1st time Athenticated", brandName);
                }
                ProjectUtil.updatePrefStringParam(PriorityLoginActivity.this, "SECURE_SESSION", DataProvider._jsessionid);

                if ( message != null ) {
                  FlurryLogger.logFlurryEvent( "01-Pro Login", "Authentication Reponse", message );
                }

                // The caller is only told RESULT_OK once the user dismisses the success dialog.
                ProjectUtil.doAlertDialog( "Login Successful.", PriorityLoginActivity.this,
                  new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface arg0, int arg1 ) {
                      arg0.cancel();
                      Intent intent = new Intent();
                      PriorityLoginActivity.this.setResult(RESULT_OK, intent);

                      PriorityLoginActivity.this.finish();
                    }
                  }
                );
              }
            }

          }

          @Override
          protected void doSearch() {
            res = server.priorityLogin( salt, userNamestr, encPass);
          }

        };
        sr.go();

      }catch(NoSuchAlgorithmException e){
        // When hashing fails, nothing is sent and the status line stays hidden; the failure only
        // reaches the log.
        Log.i(TAG, "Exception in Encrypting password");
        e.printStackTrace();
      }
    }
  }

}
