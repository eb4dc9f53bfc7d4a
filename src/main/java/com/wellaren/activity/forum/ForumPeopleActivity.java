/*
 * An empty AppCompatActivity that the forum card's People row opens.
 */
package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

public class ForumPeopleActivity extends AppCompatActivity
{
}
