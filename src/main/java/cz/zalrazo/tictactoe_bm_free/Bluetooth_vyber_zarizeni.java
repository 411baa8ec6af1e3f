package cz.zalrazo.tictactoe_bm_free;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;


/**
 * Device picker. It lists paired devices and scans for new ones. It returns the chosen MAC address
 * under deviceAddressKey with RESULT_OK, and every other exit leaves RESULT_CANCELED.
 */
public class Bluetooth_vyber_zarizeni extends Activity {
	/**
	 * Set only when a row is clicked. While it is still false, onPause resets TicTacToe.gameMode
	 * to 0.
	 */
	public boolean deviceChosen = false;
	
	public boolean exitRequested = true;

	// Member fields
	public BluetoothAdapter bluetoothAdapter;

	public ArrayAdapter pairedAdapter;
	public ArrayAdapter discoveredAdapter;
	public ListView discoveredList;
	// Return Intent extra
	public static String deviceAddressKey = "device_address";

	
	

	public AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView av, View v, int position, long id) {
			// Cancel discovery because it's costly and we're about to connect
			bluetoothAdapter.cancelDiscovery();
			// Must be set before finish(), because finish leads to onPause, which reads this flag
			// to decide whether the game mode survives.
			deviceChosen = true;
			// Get the device MAC address, which is the last 17 chars in the View
			String info = ((TextView) v).getText().toString();
			// Rows are built as name + "\n" + address. An address such as 00:11:22:33:44:55 is 17
			// characters, so the tail is the address whatever the name contains.
			String address = info.substring(info.length() - 17);

			// Create the result Intent and include the MAC address
			Intent intent = new Intent();
			intent.putExtra(deviceAddressKey, address);
			// Set result and finish this Activity
			setResult(Activity.RESULT_OK, intent);
			finish();
			
			
		}
	};
	
	
	public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// Bonded devices are skipped here because onCreate has already put them in the
					// paired list.
					discoveredAdapter.add(device.getName() + "\n" + device.getAddress());
				}			// When discovery is finished, change the Activity title
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.selectDevice);
                // pokud neni ani jedno zarizeni, napise se informativni zprava
				if (discoveredAdapter.getCount()==0) {
					// vytvori se promenna s potrebnym textem
	                String noDevices = getResources().getText(R.string.noDevicesFound).toString();
	                // a vlozi se do spravneho adapteru
	                discoveredAdapter.add(noDevices);
					
					
					// The placeholder row has no address, so the list is disabled to keep it from
					// being clicked. The scan button enables it again.
					discoveredList.setEnabled(false);
					discoveredList.setClickable(false);
				}
			}
		}
	};
	public final void startDiscovery() {
		// Indicate scanning in the titlebar
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);
		
		findViewById(R.id.titleNewDevices).setVisibility(View.VISIBLE);
		
		// If we're already discovering, stop it
		if (bluetoothAdapter.isDiscovering()) {
			// Cancelling first makes the scan button restart a running scan instead of leaving the
			// old one going.
			bluetoothAdapter.cancelDiscovery();
		}
		// Request discover from BluetoothAdapter
		bluetoothAdapter.startDiscovery();		
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exitRequested = true;
		deviceChosen = false;
		setContentView(R.layout.activity_bluetooth_vyber_zarizeni);

		if (TicTacToe.isTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	
		}
		
		// Set result CANCELED in case the user backs out
		setResult(Activity.RESULT_CANCELED);

	

		
		// Initialize the array adapters for the device lists
		pairedAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		discoveredAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		
		
		
		// Find and set up the ListView for paired devices
		ListView pairedListView = (ListView) findViewById(R.id.pairedDevices);
		pairedListView.setAdapter(pairedAdapter);
		pairedListView.setOnItemClickListener(deviceClickListener);
		
		// Find and set up the ListView for newly discovered devices
		discoveredList = (ListView) findViewById(R.id.newDevices);
		discoveredList.setAdapter(discoveredAdapter);
		discoveredList.setOnItemClickListener(deviceClickListener);
		

		// tlacitko, ktere opet spusti hledani zarizeni a zastavi probihajici hledani
		Button scanButton = (Button) findViewById(R.id.buttonScan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// vycisti se list s hledanymi
				discoveredAdapter.clear();
                // a povoli se
				discoveredList.setEnabled(true);
				discoveredList.setClickable(true);
			    startDiscovery();
			}
		});		
		
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver is registered under two filters. The single unregisterReceiver in onDestroy
		// removes both registrations.
		this.registerReceiver(discoveryReceiver, filter);
		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);
		
		
		
		// Get the local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			pairedAdapter.clear();
			findViewById(R.id.titlePairedDevices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				pairedAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			pairedAdapter.clear();
            String noDevices = getResources().getText(R.string.noPairedDevices).toString();
            pairedAdapter.add(noDevices);
			// Like the scan's placeholder, this row has no address, so the list is disabled.
			pairedListView.setEnabled(false);
			pairedListView.setClickable(false);
		}
}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			// Discovery belongs to the adapter, not the activity, so it keeps running after this
			// screen is gone unless it is cancelled here.
			bluetoothAdapter.cancelDiscovery();
		}
		// Unregister broadcast listeners
		this.unregisterReceiver(discoveryReceiver);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {	
			exitRequested = true;
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	  	
	
	  
	@Override
	  public synchronized void onPause() {
		super.onPause();
		
		if(exitRequested) {
			TicTacToe.disableAds();
		}
		    // pokud se nevybere zarizeni, vynuluje se herni rezim
			if (!deviceChosen) {
				// Any pause before a row is clicked clears the game mode, including a pause after
				// which the activity resumes.
				TicTacToe.gameMode = 0;
			}
	  }
}
