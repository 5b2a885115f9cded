/*
 * Shows the stored users in a list, one row per user with delete, calibrate and measure buttons,
 * and lets the user pick Celsius or Fahrenheit from the options menu. onCreate copies the saved
 * scale from private preferences into the application object and loads a banner ad. onStart
 * rereads the users from SqlLiteDB each time the screen becomes visible and offers registration
 * when there are none. Row buttons hand the chosen User on as a Parcelable under the key "user" to
 * the calibration or measurement screen, or delete it after confirmation and restart this screen.
 */
package com.prisaro.bodytemperature;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class ListaUtenti extends Activity {

    CustomAdapter adapter = null;
    /**
     * Kept in a field because the single-choice listener is created before the dialog exists and
     * must dismiss it once a scale is picked.
     */
    private AlertDialog TempDialog = null;
    /**
     * Preference file shared by onCreate and the scale menu; its key "Scala" holds "C" or "F".
     */
    private static final String PREF_NAME = "MyPrefFile";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listautenti);
        // Restore preferences
        SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // the second parameter of getString is a default value if the key does not exist!
        String scala = settings.getString("Scala", "C");
        // The application object carries the current scale; it is refreshed from preferences on
        // each onCreate, and a first run with nothing saved gets "C".
        TakeTemperatureApp taktempapp = ((TakeTemperatureApp) getApplication());
        taktempapp.setScalaTemp(scala);


        ImageButton btnlinkapp = (ImageButton) findViewById(R.id.buttonimage_linkAPP);
        btnlinkapp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Opens a store search through a market: URI; if no app can handle it,
                // startActivity throws and the error is only logged, so the tap has no visible
                // effect.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=gfsm&c=apps"));
                    startActivity(intent);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    Log.d("Eccezione=",e.getMessage());
                }
            }
        });

        AdView adView = (AdView) this.findViewById(R.id.adViewListaUtenti);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the Impostascala item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    /**
     * Runs on every return to the screen, not only on creation, so the database helper and the
     * list are rebuilt each time and show the current users.
     */
    @Override
    protected void onStart() {
        super.onStart();
        final SqlLiteDB db = new SqlLiteDB(this);
        ListView lv_user = (ListView) findViewById(R.id.listViewUtenti);

        List<User> list_user = db.getAlluser();
        // With no users, a dialog that cannot be dismissed forces a choice: Si opens registration
        // and No closes this screen. The empty adapter is still set below, so the list is blank
        // behind the dialog.
        if(list_user.size() == 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.Titolo_No_Utenti));
            builder.setMessage(R.string.No_Utenti);

            builder.setCancelable(false);
            builder.setPositiveButton(R.string.Si,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent openPageRegistrazione = new Intent(ListaUtenti.this,RegistrazioneUtente.class);
                    startActivity(openPageRegistrazione);
                    // Finishing takes this screen off the back stack, so going back from
                    // registration does not land on the empty list.
                    ListaUtenti.this.finish();

                }
            });
            builder.setNegativeButton(R.string.No,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ListaUtenti.this.finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        // Adapter bound to row_item; the row contents and button handlers are built in
        // CustomAdapter.getView.
        CustomAdapter adapter = new CustomAdapter(this, R.layout.row_item, list_user);

        lv_user.setAdapter(adapter);
    }

        /**
         * Restarts the screen after a deletion: this instance is finished and a new one is
         * started, whose onStart reads the users again.
         */
        private void refreshlist()
        {
            super.finish();
            Intent intent = new Intent(this, ListaUtenti.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }

    /**
     * Caches a row's views in the row's tag, so a recycled row does not repeat its findViewById
     * lookups.
     */
    private class ViewHolder {
        public TextView nome;
        public Button bnt_delete;
        public Button bnt_calibra;
        public Button bnt_rileva;
    }

    public class CustomAdapter extends ArrayAdapter<User> {

        public CustomAdapter(Context context, int textViewResourceId,
                             List<User> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // When the list passes back a recycled row, its holder is read from the tag; only a
            // new row is inflated and gets a new holder.
            View v = convertView;
            ViewHolder obj_viewHolder;
            if (v==null)
            {

                LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = li.inflate(R.layout.row_item, null);
                obj_viewHolder = new ViewHolder();
                obj_viewHolder.nome  = (TextView) v.findViewById(R.id.EditText1);
                obj_viewHolder.bnt_delete = (Button)v.findViewById(R.id.buttondelete);
                obj_viewHolder.bnt_calibra = (Button)v.findViewById(R.id.buttoncalibra);
                obj_viewHolder.bnt_rileva = (Button)v.findViewById(R.id.buttonrileva);
                v.setTag(obj_viewHolder);

            }else
            {
                obj_viewHolder = (ViewHolder) v.getTag();
            }

            // Listeners are set again on every call because a recycled row may have shown a
            // different user; the final obj_user makes each listener act on this row's user.
            final User obj_user = getItem(position);

            obj_viewHolder.nome.setText(obj_user.Get_nome());
            obj_viewHolder.bnt_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Cancella(obj_user);

                }
            });

            obj_viewHolder.bnt_calibra.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Calibra(obj_user);
                }
            });

            obj_viewHolder.bnt_rileva.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Rileva(obj_user);
                }
            });

            return v;
        }

    }

    // Gestione pressione bottone elimina con conferma
    private void Cancella(final User obj_user)
    {
        // The user is deleted only on Si; setCancelable(false) stops back or an outside touch from
        // closing the dialog without a choice.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Conferma);
        builder.setMessage(R.string.Cancella);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Si,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // On success CancellaDB finishes this screen and starts a new one before the
                // dialog is cancelled.
                CancellaDB(obj_user);
                dialog.cancel();
            }
        });
        builder.setNegativeButton(R.string.No,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    // Gestione pressione bottone calibra
    private void Calibra(final User obj_user)
    {
        // Sets the user's Calibra flag to 1 before it is parcelled, so the copy that
        // Prima_Rilevazione receives carries the flag; the object held by the adapter is changed
        // too. This screen is then finished.
        super.finish();
        Intent intent = new Intent(this, Prima_Rilevazione.class);
        Bundle b = new Bundle();
        obj_user.Set_Calibra(1);
        b.putParcelable("user", obj_user);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }


    // Gestione pressione bottone rileva
    private void Rileva(final User obj_user)
    {
        // Unlike Calibra, passes the user unchanged to Seconda_Rilevazione under the same "user"
        // key, then closes this screen.
        super.finish();

        Bundle b = new Bundle();
        b.putParcelable("user", obj_user);
        Intent open_seconda = new Intent(ListaUtenti.this,Seconda_Rilevazione.class);
        open_seconda.putExtras(b);
        startActivity(open_seconda);
        finish();
    }

    /**
     * Deletes by name, so here the name identifies the user. On success the screen restarts to
     * reload the list; on failure only a toast naming the user is shown.
     */
    private void CancellaDB(User user)
    {
        SqlLiteDB db = new SqlLiteDB(this);
        if(db.DeleteUser(user.Get_nome()))
        {   Toast.makeText(ListaUtenti.this,getResources().getString(R.string.OKCancella) + user.Get_nome(), Toast.LENGTH_SHORT).show();
            refreshlist(); }
        else
            Toast.makeText(ListaUtenti.this,getResources().getString(R.string.KOCancella) + user.Get_nome(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();  // Always call the superclass method first
    }

    @Override
    protected void onPause() {
        super.onPause();  // Always call the superclass method first
    }

    @Override
    protected void onStop(){
        super.onStop();  // Always call the superclass method first
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // Final so the dialog listener can commit through it after this method has returned.
        final SharedPreferences.Editor editor = settings.edit();

        switch (item.getItemId()) {

            case R.id.Impostascala:

                // Index 0 is Celsius and 1 Fahrenheit; the stored codes "C" and "F" map to these
                // positions in both directions.
                final String[] items = {"Celsius", "Fahrenheit"};
                // Creating and Building the Dialog
                AlertDialog.Builder ab=new AlertDialog.Builder(this);
                ab.setTitle(R.string.TitoloScala);
                int selected_scala;
                // Preselects the saved scale; any stored value other than "C" or "F" also selects
                // Celsius, and a missing key reads as "C".
                if(settings.getString("Scala", "C").equals("C"))
                { selected_scala = 0;}
                else if (settings.getString("Scala", "C").equals("F"))
                { selected_scala = 1;}
                else
                {
                    selected_scala = 0;
                }

                ab.setSingleChoiceItems(items, selected_scala, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int choice) {

                        // Each pick updates the application object and commits to preferences at
                        // once, so the choice is kept after a restart and onCreate restores it.
                        switch(choice)
                        {
                            case 0:
                                ((TakeTemperatureApp)getApplication()).setScalaTemp("C");
                                editor.putString("Scala", "C");
                                editor.commit();

                                break;
                            case 1:
                                ((TakeTemperatureApp)getApplication()).setScalaTemp("F");
                                editor.putString("Scala", "F");
                                editor.commit();

                                break;
                            default:
                                break;

                        }
                        // The dialog closes as soon as a scale is picked, so it needs no confirm
                        // button; TempDialog is assigned before show, so it is set by the time a
                        // click arrives.
                        TempDialog.dismiss();
                    }
                });

                TempDialog = ab.create();
                TempDialog.show();
                // Returning true marks the menu item as handled.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }




}
