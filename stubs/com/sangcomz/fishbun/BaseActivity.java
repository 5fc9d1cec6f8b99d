// Stand-in for FishBun's BaseActivity (the served FishBun lacks the camera screens' base): an AppCompatActivity.
package com.sangcomz.fishbun;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
}
