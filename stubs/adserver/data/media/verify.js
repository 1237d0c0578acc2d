/* Stand-in verification script: records that it ran. */ window.sampleVerificationLoaded = true;
