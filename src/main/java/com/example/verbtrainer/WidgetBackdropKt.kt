package com.example.verbtrainer
