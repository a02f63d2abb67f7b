package nozero.apps1.base

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import nozero.apps1.R

/** Crash report screen: shows the stack trace and device details BaseActivity's handler passes in "error". */
class ErrorActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)
        findViewById<TextView>(R.id.tv_error).text = intent.getStringExtra("error") ?: ""
    }
}
