// MRAID bridge: the banner calls window.mraid; commands go to the view as mraid://command?args
// URLs, one at a time; the view answers through window.mraidbridge.
(function() {
	var mraid = window.mraid = {};
	var bridge = window.mraidbridge = {};
	var state = 'loading';
	var placementType = 'inline';
	var viewable = false;
	var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
	var listeners = {};
	var queue = [];
	var sending = false;

	function send() {
		if (!sending && queue.length > 0) {
			sending = true;
			window.location = queue.shift();
		}
	}

	function call(command, args) {
		var url = 'mraid://' + command;
		var query = [];
		for (var key in args) {
			query.push(encodeURIComponent(key) + '=' + encodeURIComponent(args[key]));
		}
		if (query.length > 0) {
			url += '?' + query.join('&');
		}
		queue.push(url);
		send();
	}

	function fire(event, args) {
		var list = (listeners[event] || []).slice();
		for (var i = 0; i < list.length; i++) {
			list[i].apply(null, args);
		}
	}

	// Called by the view
	bridge.nativeCallComplete = function() {
		sending = false;
		send();
	};
	bridge.setPlacementType = function(type) {
		placementType = type;
	};
	bridge.setViewable = function(value) {
		if (viewable != value) {
			viewable = value;
			fire('viewableChange', [value]);
		}
	};
	bridge.setState = function(value) {
		if (state != value) {
			state = value;
			fire('stateChange', [value]);
		}
	};
	bridge.fireReadyEvent = function() {
		fire('ready', []);
	};
	bridge.fireErrorEvent = function(message, action) {
		fire('error', [message, action]);
	};

	// Called by the banner
	mraid.getVersion = function() { return '1.0'; };
	mraid.getState = function() { return state; };
	mraid.getPlacementType = function() { return placementType; };
	mraid.isViewable = function() { return viewable; };
	mraid.addEventListener = function(event, listener) {
		(listeners[event] = listeners[event] || []).push(listener);
	};
	mraid.removeEventListener = function(event, listener) {
		var list = listeners[event] || [];
		for (var i = list.length - 1; i >= 0; i--) {
			if (!listener || list[i] === listener) {
				list.splice(i, 1);
			}
		}
	};
	mraid.getExpandProperties = function() { return expandProperties; };
	mraid.setExpandProperties = function(properties) {
		for (var key in properties) {
			expandProperties[key] = properties[key];
		}
		call('usecustomclose', {shouldUseCustomClose: expandProperties.useCustomClose});
	};
	mraid.useCustomClose = function(value) {
		expandProperties.useCustomClose = value;
		call('usecustomclose', {shouldUseCustomClose: value});
	};
	mraid.expand = function() { call('expand', {}); };
	mraid.open = function(url) { call('open', {url: url}); };
	mraid.close = function() { call('close', {}); };
})();
