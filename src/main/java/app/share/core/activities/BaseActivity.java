package app.share.core.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens are AppCompat activities with its action bar.
 */
public class BaseActivity extends AppCompatActivity
{
}
